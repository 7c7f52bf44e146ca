// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): runtime permissions as RxJava. isGranted
// checks with ContextCompat; request asks the Activity through a headless Fragment and emits true
// only when every permission asked for is granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = fragment.requireActivity();
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request requires at least one input permission");
        }
        boolean all = true;
        for (String p : permissions) {
            all &= isGranted(p);
        }
        if (all) {
            return Observable.just(true);
        }
        return Observable.defer(() -> {
            PermissionsFragment fragment = fragment();
            PublishSubject<Boolean> subject = PublishSubject.create();
            fragment.ask(permissions, subject);
            return subject;
        });
    }

    private PermissionsFragment fragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment found = fm.findFragmentByTag(TAG);
        if (found instanceof PermissionsFragment) {
            return (PermissionsFragment) found;
        }
        PermissionsFragment fragment = new PermissionsFragment();
        fm.beginTransaction().add(fragment, TAG).commitNow();
        return fragment;
    }

    /** Headless fragment that asks for permissions and hands the answers on. */
    public static class PermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private PublishSubject<Boolean> pending;

        void ask(String[] permissions, PublishSubject<Boolean> subject) {
            // This stub holds only one pending request. A second ask before the answer replaces
            // the first subject, which then never emits. The library instead keeps a subject for
            // each permission.
            pending = subject;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            boolean granted = grantResults.length == permissions.length && permissions.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> subject = pending;
            pending = null;
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
