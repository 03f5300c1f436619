package com.smarteist.autoimageslider.IndicatorView.animation.type;

// Stand-in for the image slider library (see SliderView): the indicator animations it names.
public enum IndicatorAnimationType {
    WORM
}
