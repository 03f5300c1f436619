package com.smarteist.autoimageslider.IndicatorView.draw.controller;

// Stand-in for the image slider library (see SliderView): the indicator's click listener type.
public class DrawController {
    public interface ClickListener {
        void onIndicatorClicked(int position);
    }
}
