package se.lorbevik.icardtc;

import android.graphics.Paint;
import android.os.Build;
import android.widget.TextView;

public class UiUtils {

    /**
     * Check if text fits into TextView without breaking words
     *
     * @param text the text to measure
     * @param textView the view to place the text in
     * @return boolean true if text length was wider than view
     */
    public static boolean fitsText(String text, TextView textView) {
        // Measures a copy of the view's paint, so its font and size apply and the view's own paint
        // is left alone.
        Paint p = new Paint();
        p.set(textView.getPaint());

        int viewWidth = textView.getWidth();

        // View not measured yet
        if (viewWidth <= 0)
            return true;

        // Space left after padding, text and an extra margin of 8
        int width = (int) (viewWidth - textView.getPaddingLeft() - textView.getPaddingRight() - p.measureText(text) - 8.0F);

        // text does not fit
        if (width <= 0)
            return true;

        // Text fits
        return false;
    }

    /**
     * Method for retrieving the device's name (brand+model) string.
     * @return Human readable device name.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Uses the model alone when it already begins with the brand, so the brand is not printed
        // twice.
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    /**
     * Capitalize first letter in string.
     * @param s String input
     * @return Capitalized string
     */
    private static String capitalizeFirst(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // Only the first character changes. The rest keeps its case.
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

}
