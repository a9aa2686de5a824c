// Stand-in for the RxPermissions helper (JitPack only, not on Maven Central): asks for the missing permissions and emits one result per permission, the missing ones when the user answers.
package permission;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class PermissionRequest {
    private final FragmentActivity activity;

    public PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<PermissionResult> permissions(String... names) {
        List<PermissionResult> results = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED)
                results.add(new PermissionResult(true, false));
            else missing.add(name);
        }
        if (missing.isEmpty()) return Observable.fromIterable(results);
        Answer answer = new Answer();
        activity.getSupportFragmentManager().beginTransaction().add(answer, Answer.class.getName()).commitNow();
        answer.requestPermissions(missing.toArray(new String[0]), 42);
        // Already-granted permissions are emitted first and the missing ones after, and no result
        // carries its name. RxPermissions instead keeps the requested order and names each result.
        return Observable.fromIterable(results).concatWith(answer.results);
    }

    /** Headless fragment that receives the user's answer to the request. */
    public static class Answer extends Fragment {
        final PublishSubject<PermissionResult> results = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grants) {
            for (int i = 0; i < names.length; i++) {
                boolean granted = grants[i] == PackageManager.PERMISSION_GRANTED;
                results.onNext(new PermissionResult(granted, !granted && shouldShowRequestPermissionRationale(names[i])));
            }
            results.onComplete();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
