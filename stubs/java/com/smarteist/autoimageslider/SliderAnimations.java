package com.smarteist.autoimageslider;

// Stand-in for the image slider library (see SliderView): the page transitions it names.
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
