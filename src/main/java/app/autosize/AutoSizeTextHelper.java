/*
 * Shrinks a TextView's font so its text fits the view's width within a line limit, and restores
 * the starting size when switched off. Once enabled, a text watcher and a layout listener both
 * call autoResize, which hands the work to resizeText. resizeText checks whether the text
 * overflows at maxTextSize and, if so, runs the recursive halving in findTextSize between 0 and
 * that size, then clamps the result to minTextSize. All sizes are kept in pixels, and setters that
 * change minTextSize or precision re-run the fit at once.
 */
package app.autosize;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class AutoSizeTextHelper {
    private TextView textView;
    /**
     * Scratch paint overwritten from the view's paint before each fit, so trial sizes never touch
     * the paint the view draws with.
     */
    private TextPaint textPaint;

    private ArrayList<SizeChangeListener> sizeListeners;

    /**
     * Size read from the view at construction; it is both the upper bound of every fit and the
     * size restored by setEnabled(false).
     */
    private float originalTextSize;
    /**
     * Floor in pixels applied after the search, not inside it.
     */
    private float minTextSize;
    private float maxTextSize;
    /**
     * Pixel gap at which the search stops narrowing; a smaller value means more halvings, each
     * building a StaticLayout when more than one line is allowed.
     */
    private float precision;

    /**
     * Read once at construction, so later changes to the view's line limit or single-line mode are
     * not seen by this helper.
     */
    private int maxLines;
    /**
     * Mirrors whether the listeners are attached; it starts false, which is why the first
     * setEnabled(true) attaches them.
     */
    private boolean enabled;
    private boolean updatingText;

    /**
     * Each listener is created once so the same instance that was added can later be removed.
     */
    private TextWatcher textWatcher = new TextChangeListener();
    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();

    private static final int DEFAULT_MIN_TEXT_SIZE = 8;
    private static final float DEFAULT_PRECISION = 0.5f;

    private AutoSizeTextHelper(TextView textView) {
        Resources res = textView.getContext().getResources();
        float spToPx = res.getDisplayMetrics().scaledDensity;

        this.textView = textView;
        this.textPaint = new TextPaint();
        setOriginalTextSize(textView.getTextSize());
        this.maxLines = computeMaxLines(textView);
        // scaledDensity turns the 8 sp default into pixels, for example 16 px at a scaledDensity
        // of 2, since the rest of the class works only in pixels.
        this.minTextSize = DEFAULT_MIN_TEXT_SIZE * spToPx;
        this.maxTextSize = this.originalTextSize;
        this.precision = DEFAULT_PRECISION;
    }

    /**
     * Same as building with no XML attributes: the defaults are kept and auto-sizing is switched
     * on.
     */
    public static AutoSizeTextHelper create(TextView textView) {
        return createFromAttributes(textView, null, 0);
    }

    /**
     * Reads minimum size, precision and the enabled flag from the view's styled attributes,
     * falling back to the constructor's defaults; without an attribute set only the enabled step
     * runs, so the helper ends up enabled.
     */
    public static AutoSizeTextHelper createFromAttributes(TextView textView, AttributeSet attrs, int defStyleAttr) {
        AutoSizeTextHelper helper = new AutoSizeTextHelper(textView);

        boolean enabled = true;

        if (attrs != null) {
            Context context = textView.getContext();
            // Truncated to whole pixels because getDimensionPixelSize takes an int default.
            int defMinTextSize = (int) helper.getMinTextSize();
            float defPrecision = helper.getPrecision();

            TypedArray a = context.obtainStyledAttributes(attrs, AutoSizeAttrs.attrs, defStyleAttr, 0);
            enabled      = a.getBoolean(AutoSizeAttrs.enabledIndex, enabled);

            int minTextSize = a.getDimensionPixelSize(AutoSizeAttrs.minTextSizeIndex, defMinTextSize);
            float precision = a.getFloat(AutoSizeAttrs.precisionIndex, defPrecision);
            // A TypedArray must be recycled once read; every value is copied into a local before
            // this.
            a.recycle();

            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel value from the attribute passes
            // through unchanged; each setter re-runs the fit only if its value changed.
            helper.setMinTextSizeUnit(0, minTextSize).setPrecision(precision);
        }

        // Called last so that the listeners are attached and the first fit runs with the final
        // minimum and precision.
        helper.setEnabled(enabled);

        return helper;
    }

    /**
     * Runs one fit and tells listeners when the view's size actually moved, passing the new size
     * before the old one.
     */
    private void autoResize() {
        float curTextSize = textView.getTextSize();

        updatingText = true;
        resizeText(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        updatingText = false;

        float newTextSize = textView.getTextSize();

        if (newTextSize != curTextSize) {
            notifyListeners(newTextSize, curTextSize);
        }
    }

    private static void resizeText(final TextView textView, final TextPaint textPaint,
                                   float minTextSize, float maxTextSize, int maxLines, float precision) {
        // Without a finite positive line limit there is nothing to fit against, so the size is
        // left as it is.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE)
            return;

        // Before the first layout the width is 0, so the method returns and the layout listener
        // re-runs it once the view has been measured.
        int availableWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        if (availableWidth <= 0)
            return;

        CharSequence text = textView.getText();

        TransformationMethod transformationMethod = textView.getTransformationMethod();

        if (transformationMethod != null) {
            // Measures the text as it will be drawn, after any single-line or password
            // transformation, not the raw characters.
            text = transformationMethod.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        // Every fit starts from maxTextSize rather than the current size, so text that got shorter
        // grows back toward the original size.
        float oldTextSize = maxTextSize;

        textPaint.set(textView.getPaint());
        textPaint.setTextSize(oldTextSize);

        float size = oldTextSize;

        // For one line, an overflowing width starts the search at once; otherwise the wrapped line
        // count at full size is compared with the limit. Text that fits skips the search and is
        // set to maxTextSize.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > availableWidth) ||
                getLineCountForSize(text, textPaint, oldTextSize, availableWidth, displayMetrics) > maxLines) {
            // The search runs over 0 to maxTextSize, so it can return a size below minTextSize;
            // the clamp below raises it.
            size = findTextSize(text, textPaint, availableWidth, maxLines, 0, oldTextSize, precision, displayMetrics);
        }

        // Ensure size is not below minTextSize
        if (size < minTextSize) {
            size = minTextSize;
        }

        // Set in raw pixels because every size here is already a pixel value.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    // Binary search for the largest text size that fits the width and line limit
    private static float findTextSize(CharSequence text, TextPaint paint, float sizeToFit, int maxLines,
                                      float min, float max, float precision, DisplayMetrics metrics) {
        // Each call tries the midpoint and halves the range. With max 40, min 0 and precision 0.5,
        // probes run 20, then 30 or 10, and so on; after seven halvings the range is 40/128 ≈ 0.31
        // px, below 0.5, so the next overflowing or exactly full probe returns min.
        float textSize = (min + max) / 2;
        // COMPLEX_UNIT_PX makes applyDimension return textSize unchanged.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));

        int lines = 1;
        StaticLayout layout = null;

        // With one line no layout is built: lines stays 1, equal to maxLines, which sends the
        // check to the width branch below.
        if (maxLines != 1) {
            layout = new StaticLayout(text, paint, (int) sizeToFit, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lines = layout.getLineCount();
        }

        if (lines > maxLines) {
            // Too many lines means too large. min is only ever raised to sizes that fitted, so it
            // is the largest size known to fit and is what gets returned once the range is
            // narrower than precision.
            if ((max - min) < precision)
                return min;
            max = textSize;
        } else if (lines < maxLines) {
            // Fewer lines than allowed means the size fits, so it becomes the new lower bound.
            min = textSize;
        } else {
            // Exactly maxLines lines: the widest line decides between shrinking and growing.
            float maxLineWidth = 0;

            if (maxLines == 1) {
                maxLineWidth = paint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lines; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            if ((max - min) < precision)
                return min;

            if (maxLineWidth > sizeToFit) {
                max = textSize;
            } else if (maxLineWidth < sizeToFit) {
                min = textSize;
            } else {
                // A line exactly as wide as the space is a perfect fit and ends the search.
                return textSize;
            }
        }

        return findTextSize(text, paint, sizeToFit, maxLines, min, max, precision, metrics);
    }

    /**
     * Counts wrapped lines at the given size and leaves that size set on the shared paint; the
     * width is truncated to whole pixels for StaticLayout.
     */
    private static int getLineCountForSize(CharSequence text, TextPaint paint, float size, float sizeToFit,
                                           DisplayMetrics metrics) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, metrics));

        StaticLayout layout = new StaticLayout(text, paint, (int) sizeToFit, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        return layout.getLineCount();
    }

    /**
     * A SingleLineTransformationMethod forces a limit of 1 whatever the view's max-lines value is.
     */
    private static int computeMaxLines(TextView textView) {
        TransformationMethod transformationMethod = textView.getTransformationMethod();

        if (transformationMethod != null) {
            if (transformationMethod instanceof SingleLineTransformationMethod)
                return 1;
        }

        return textView.getMaxLines();
    }

    /**
     * Does nothing while no listener list exists; listeners run in list order on the calling
     * thread.
     */
    private void notifyListeners(float newSize, float oldSize) {
        if (sizeListeners == null)
            return;

        for (SizeChangeListener listener : sizeListeners) {
            listener.onTextSizeChanged(newSize, oldSize);
        }
    }

    /**
     * Expects pixels; a changed value re-runs the fit at once, whether or not the listeners are
     * attached yet.
     */
    private void setMinTextSize(float minTextSize) {
        if (minTextSize != this.minTextSize) {
            this.minTextSize = minTextSize;
            autoResize();
        }
    }

    private void setOriginalTextSize(float textSize) {
        if (this.originalTextSize != textSize) {
            this.originalTextSize = textSize;
        }
    }

    public float getMinTextSize() {
        return this.minTextSize;
    }

    public float getPrecision() {
        return this.precision;
    }

    /**
     * Adds or removes both listeners only on an actual change, so repeated calls never attach
     * duplicates; disabling puts back the size read at construction. Returns this for chaining.
     */
    public AutoSizeTextHelper setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutChangeListener);

                autoResize();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutChangeListener);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }

    /**
     * Converts from any TypedValue unit to pixels, for example COMPLEX_UNIT_SP with 12 at a
     * scaledDensity of 2 gives 24 px. System resources are used if the view has no context.
     */
    public AutoSizeTextHelper setMinTextSizeUnit(int unit, float minTextSize) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        minTextSize = TypedValue.applyDimension(unit, minTextSize, r.getDisplayMetrics());
        setMinTextSize(minTextSize);

        return this;
    }

    /**
     * Precision is in pixels; a changed value re-runs the fit.
     */
    public AutoSizeTextHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            autoResize();
        }

        return this;
    }

    /**
     * Any layout change, including a change in width, re-runs the fit.
     */
    private class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            autoResize();
        }
    }

    private class TextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        /**
         * Only this callback acts, so each change to the text re-runs the fit once.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            autoResize();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Receives the new and previous sizes in pixels after a fit changes them.
     */
    public interface SizeChangeListener {
        void onTextSizeChanged(float newSize, float oldSize);
    }
}
