/*
 * Sets up the ActiveAndroid database for the Item and Comf models when the process starts, and
 * disposes of it in onTerminate.
 */
package clear.todo.activity;

import android.app.Application;

import clear.todo.model.Comf;
import clear.todo.model.Item;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Configuration conf = new Configuration.Builder(this)
                .setModelClasses(Item.class, Comf.class)
                .create();

        // Application.onCreate runs before any activity or fragment, so model queries elsewhere
        // find the database ready.
        ActiveAndroid.initialize(conf);
    }

    @Override
    public void onTerminate(){
        super.onTerminate();

        ActiveAndroid.dispose();
    }

}
