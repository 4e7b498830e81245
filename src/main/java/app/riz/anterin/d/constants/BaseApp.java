/*
 * Sets up Realm and OneSignal when the process starts, and keeps the signed-in user as the only
 * User row in Realm's default database. Screens reach it through getInstance.
 */
package app.riz.anterin.d.constants;

import android.app.Application;
import android.content.Context;

import com.onesignal.OneSignal;

import app.riz.anterin.d.R;
import app.riz.anterin.d.models.User;
import io.realm.Realm;

public class BaseApp extends Application {

    public static BaseApp getInstance(Context context) {
        // Works from any Context, because it casts the application context.
        return (BaseApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.onesignal_app_id));
    }

    public User getLoginUser() {
        return getRealmInstance().where(User.class).findFirst();
    }

    /**
     * Deleting every User first keeps at most one stored. Passing null leaves none, which
     * SplashActivity treats as signed out.
     */
    public void setLoginUser(User user) {
        Realm realm = getRealmInstance();
        realm.beginTransaction();
        realm.delete(User.class);
        if (user != null) {
            realm.copyToRealmOrUpdate(user);
        }
        realm.commitTransaction();
    }

    public Realm getRealmInstance() {
        return Realm.getDefaultInstance();
    }

}
