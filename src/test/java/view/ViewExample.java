package view;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import image.Resolution;
import image.ScaleMode;

/**
 * The example of the view library, run under Robolectric as the start host (host.AppHost) runs the
 * app: a CrossfadeLayout is measured at its own size, then ViewScaler lays its images out for the
 * content size of the system property "size" (WxH) with the scale mode "mode" (CenterCrop or
 * CenterInside); the measured and laid-out sizes are printed. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewExample {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        CrossfadeLayout frame = new CrossfadeLayout(context, null, 0);
        int side = frame.getLayoutParams().width;
        frame.measure(View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, frame.getMeasuredWidth(), frame.getMeasuredHeight());
        System.out.println("CrossfadeLayout measured " + frame.getMeasuredWidth() + " x " + frame.getMeasuredHeight()
                + " (" + frame.getChildCount() + " images)");

        String[] size = System.getProperty("size", "640x480").split("x");
        Resolution content = new Resolution(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        ScaleMode mode = ScaleMode.valueOf(System.getProperty("mode", "CenterCrop"));
        System.out.println("ViewScaler.scale(" + content + ", " + mode + "): " + ViewScaler.scale(frame, content, mode));
        for (int i = 0; i < frame.getChildCount(); i++) {
            View image = frame.getChildAt(i);
            System.out.println("image " + i + ": left " + image.getLeft() + ", top " + image.getTop()
                    + ", " + image.getWidth() + " x " + image.getHeight());
        }
    }
}
