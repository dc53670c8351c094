/*
 * Progress dialog that shows or hides the built-in percentage and count labels of the platform
 * ProgressDialog once it is created. It reaches those private TextView fields through reflection
 * and applies the visibility values passed to the constructor.
 */
package se.lorbevik.icardtc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ProgressVisibilityDialog extends ProgressDialog {

    /**
     * Values are View visibility constants; 0 equals View.VISIBLE, so both labels stay shown
     * unless told otherwise.
     */
    private int percentVisibility = 0;
    private int numberVisibility = 0;


	public ProgressVisibilityDialog(Context context, int percentVisibility, int numberVisibility) {
        super(context);
        this.percentVisibility = percentVisibility;
        this.numberVisibility = numberVisibility;
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The label fields are read only after super.onCreate, which builds the dialog's views.
        super.onCreate(savedInstanceState);

        // Set progress field visibility
        setProgressFieldVisibility("mProgressPercent", percentVisibility);
        setProgressFieldVisibility("mProgressNumber", numberVisibility);
    }

    private void setProgressFieldVisibility(String fieldName, int visibility) {
        Method setVisibilityMethod = null; //TextView.setVisibility method
        Field fields[] = null; //Our target fields
        TextView textView = null;
        Class textViewClass = TextView.class;
        try {
            setVisibilityMethod = textViewClass.getMethod("setVisibility", new Class[] { int.class });
            // getSuperclass is ProgressDialog only while this class itself is instantiated; a
            // subclass would search this class's fields instead.
            fields = getClass().getSuperclass().getDeclaredFields();
            for (Field field : fields) {
                // Names match ignoring case; if no field matches, the label keeps its default
                // visibility.
                if (field.getName().equalsIgnoreCase(fieldName)) {
                    field.setAccessible(true);
                    textView = (TextView) field.get(this);
                    setVisibilityMethod.invoke(textView, visibility);
                }
            }
        } catch (Exception e) {
            // Failures are ignored; the dialog keeps its default layout
        }
    }
}
