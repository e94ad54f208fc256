/*
 * Shows a draggable floating image button in its own overlay window and polls every three seconds
 * so it is visible only while the foreground process matches the home launcher's package. onCreate
 * restores the saved position from preferences, picks a left or right icon by which half of the
 * screen it sits in, adds the view and starts the Handler loop. The touch listener drags the
 * window, or on release either opens TopPopupActivity and stops the service, or snaps the button
 * to the nearest side edge with an animation that saves the position. The Handler loop is stopped
 * in clickEvent and onDestroy.
 */
package com.tornerex.u00817.service;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.tornerex.u00817.R;
import com.tornerex.u00817.activity.TopPopupActivity;
import com.tornerex.u00817.utils.LogUtil;
import com.tornerex.u00817.utils.PreferUtil;
import com.tornerex.u00817.utils.SystemUtil;

import java.util.List;

public class TopViewService extends Service {

    private WindowManager mWindowManager;
    /**
     * Shared by onCreate, the touch listener, the Handler and the animator; every updateViewLayout
     * call pushes its current x and y to the overlay.
     */
    private WindowManager.LayoutParams mParams;
    private ImageView button;

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; drag offsets are measured from them and
     * added to PREV_X/PREV_Y, the window position at that moment.
     */
    private float START_X, START_Y;
    private int PREV_X, PREV_Y;
    /**
     * Counts ACTION_MOVE events since the last release and decides between tap, drag and snap; it
     * is reset on every ACTION_UP.
     */
    private int moveGap;

    private static final long COMPARE_TIME = 3000;

    @Override
    public IBinder onBind(Intent intent) {

        // Returns no binder, so the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LayoutInflater inflater =
                (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        button = (ImageView) inflater.inflate(R.layout.topview, null);
        button.setImageResource(R.drawable.btn_quick_center);
        button.setOnTouchListener(onTouchListener);

        // TYPE_PHONE puts the button above other apps, and FLAG_NOT_FOCUSABLE leaves key input
        // with the app underneath.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Top-left gravity makes x and y offsets from the top-left corner, which is what the 0 or
        // screen-width snap in moveButton relies on.
        mParams.gravity = Gravity.TOP | Gravity.LEFT;

        int savedX = PreferUtil.getPreferencesInt(TopViewService.this, "quick_x");
        int savedY = PreferUtil.getPreferencesInt(TopViewService.this, "quick_y");

        // A saved 0,0 counts as nothing saved, which gives the same result because new params
        // already start at x = 0 and y = 0.
        if (savedX != 0 || savedY != 0){
            mParams.x = savedX;
            mParams.y = savedY;
        }

        // Example: on a 1080 px wide screen, x = 600 is greater than 540, so the right-side icon
        // is used.
        boolean isRight = mParams.x > SystemUtil.getScreenWidth(this) / 2;

        if (isRight){
            button.setImageResource(R.drawable.quick_menu_center_r);
        } else {
            button.setImageResource(R.drawable.quick_menu_center_l);
        }

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(button, mParams);

        //어플 상태 감지 메신져
        handler.sendEmptyMessageDelayed(0, COMPARE_TIME);

    }

    /**
     * Re-posts itself every COMPARE_TIME, so the check runs until messages are removed in
     * clickEvent or onDestroy.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (compareToHome()) button.setVisibility(View.VISIBLE);
                else button.setVisibility(View.GONE);
                mWindowManager.updateViewLayout(button, mParams);

            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessageDelayed(0, COMPARE_TIME);
        }

    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    START_X = motionEvent.getRawX();
                    START_Y = motionEvent.getRawY();
                    PREV_X = mParams.x;
                    PREV_Y = mParams.y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Example: a tap with 3 move events opens the popup; 8 move events never
                    // passed the drag threshold below, yet the button still snaps to an edge.
                    if (moveGap < 7) {
                        clickEvent();
                    } else {
                        moveButton();
                    }
                    moveGap = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveGap++;
                    // Move events 1 through 9 are ignored for positioning, so small jitter does
                    // not shift the window; from the tenth on, the window follows the finger.
                    if(moveGap < 10) return true;
                    // Example: down at rawX 100 with PREV_X 200, finger now at 160, gives x = 60
                    // and a new window x of 260.
                    int x = (int)(motionEvent.getRawX() - START_X);
                    int y = (int)(motionEvent.getRawY() - START_Y);

                    mParams.x = PREV_X + x;
                    mParams.y = PREV_Y + y;
                    // The pressed icon stays until moveButton sets the left or right icon on
                    // release.
                    button.setImageResource(R.drawable.quick_menu_center_p);
                    mWindowManager.updateViewLayout(button, mParams);
                    break;
            }
            return true;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending polls are removed first so the Handler no longer updates a view that has been
        // removed from the window.
        handler.removeMessages(0);
        if (mWindowManager != null && button != null){
            mWindowManager.removeView(button);
        }
        super.onDestroy();
    }

    private void clickEvent(){
        Intent intent = new Intent(this, TopPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LogUtil.d("top팝업 액티비티 넘김 넘김");
        startActivity(intent);
        // Stops polling before stopSelf; onDestroy then removes the overlay, so the button
        // disappears once the popup opens.
        handler.removeMessages(0);
        stopSelf();
    }

    private void moveButton() {
        int screenWidth = SystemUtil.getScreenWidth(this);
        int center = screenWidth / 2;
        boolean isRight = mParams.x > center;

        int nowXPos = isRight ? screenWidth : 0;
        if (isRight){
            button.setImageResource(R.drawable.quick_menu_center_r);
        } else {
            button.setImageResource(R.drawable.quick_menu_center_l);
        }

        // Only x is animated; y stays where the finger was released.
        ValueAnimator moveXAnimator = ValueAnimator.ofInt(mParams.x, nowXPos);
        moveXAnimator.setDuration(400);
        moveXAnimator.setInterpolator(new AccelerateInterpolator());
        moveXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int x = (int)valueAnimator.getAnimatedValue();
                mParams.x = x;
                mWindowManager.updateViewLayout(button, mParams);
                // The position is written on every frame, so the last write holds the final edge x
                // that onCreate restores next time.
                PreferUtil.setPreferencesInt(TopViewService.this, "quick_x", mParams.x);
                PreferUtil.setPreferencesInt(TopViewService.this, "quick_y", mParams.y);
            }
        });
        moveXAnimator.start();
    }

    //플로팅 버튼을 안띄워야하는 화면처리부분
    private boolean compareToHome() {
        String topPackageName = getTopPackagename();
        String homeLauncher = getHomeLauncher().activityInfo.packageName;
        // The foreground process name is compared with the launcher's package, so this only
        // matches when that process is named after its package.
        if (topPackageName.equals(homeLauncher)) return true;
        return false;
    }

    private String getTopPackagename() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> rs = am.getRunningAppProcesses();
        // Takes the running process marked as in the foreground as the app in front.
        for (ActivityManager.RunningAppProcessInfo r : rs) {
            // The first process marked foreground wins; an empty string means none was found and
            // compareToHome returns false.
            if (r.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return r.processName;
        }
        return "";
    }

    private ResolveInfo getHomeLauncher() {
        // 디바이스 홈 런쳐 가져오기
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> homeapps = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        // A single home app is returned without asking which one is the default.
        if (homeapps.size() == 1) return homeapps.get(0);
            // 디바이스 홈앱 확인하기
        else {
            // With several home apps, resolveActivity gives the default one, and the loop returns
            // the list entry with the same package, or the first entry if none matches.
            final ResolveInfo res = pm.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
            int len = homeapps.size();
            for (int n = 0; n < len; n++) {
                if (homeapps.get(n).activityInfo.packageName.equals(res.activityInfo.packageName)) return homeapps.get(n);
            }
        }
        return homeapps.get(0);
    }
}
