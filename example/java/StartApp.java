/*
 * Runs the app's start-up path in Robolectric with native graphics, so views draw real pixels. It
 * builds the touch service and registers its binder for the app's bind request, allows overlays,
 * and then sets up MainActivity, which binds and brings up the dot. After each step the main
 * looper is run forward. The main window, the dot (found among the window manager's views) and the
 * latest dialog are each drawn into a bitmap of the view's size and saved as PNG.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bravoria.assistive.touch.MainActivity;
import com.bravoria.assistive.touch.Service.AssistiveTouchService;
import com.bravoria.assistive.touch.ui.TouchDotView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric as Android would, opens the panel from the dot, and writes
 * pictures of the main screen, the dot and the panel under target/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the service and hands its binder to the app's binding.
        AssistiveTouchService service = Robolectric.buildService(AssistiveTouchService.class).create().get();
        // The binder has to be registered before the activity is built, because Robolectric
        // returns it only for a bind request naming this exact component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AssistiveTouchService.class), service.onBind(new Intent()));
        // The user allows drawing over other apps in the system settings.
        ShadowSettings.setCanDrawOverlays(true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs 1.5 s of queued main-looper work, which includes the screen's delayed bind and the
        // start of the dot.
        idle(1500);

        File dir = new File("target/start");
        dir.mkdirs();
        save(activity.getWindow().getDecorView(), new File(dir, "main.png"));

        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        View dot = null;
        // If several dots are present, the loop keeps the last one.
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            if (view instanceof TouchDotView) {
                dot = view;
            }
        }
        save(dot, new File(dir, "dot.png"));

        long now = SystemClock.uptimeMillis();
        // The down and up come 50 ms apart at the same point, so they never pass the touch slop
        // and count as a tap. The single tap is only confirmed after the double-tap timeout, which
        // the idle below covers.
        dot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        dot.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(1000);

        Dialog panel = ShadowDialog.getLatestDialog();
        save(panel.getWindow().getDecorView(), new File(dir, "panel.png"));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void save(View view, File file) throws Exception {
        // The view must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
