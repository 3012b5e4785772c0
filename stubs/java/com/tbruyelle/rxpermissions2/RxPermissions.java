// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), which is not available here.
// It is a stand-in, not the library: only request(String...) as the app uses it.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks Android for permissions and emits true when all are granted, false when any is refused.
 * Already granted permissions give true at once; otherwise a headless fragment tagged {@link #TAG}
 * asks, and its onRequestPermissionsResult emits the answer.
 */
public class RxPermissions {

    public static final String TAG = "RxPermissions";
    static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            return Observable.just(true);
        }
        FragmentManager fm = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.requestPermissions(permissions, REQUEST_CODE);
        return fragment.subject;
    }

    /**
     * Headless fragment that receives the user's answer.
     */
    public static class PermissionsFragment extends Fragment {

        final PublishSubject<Boolean> subject = PublishSubject.create();

        @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            subject.onNext(granted);
        }
    }
}
