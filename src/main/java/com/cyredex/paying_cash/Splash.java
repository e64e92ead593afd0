package com.cyredex.paying_cash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class Splash extends AppCompatActivity {
    SharedPreferences preferences;
    public static final String mypreference = "mypref";
    private final static int SLEEP_TIME = 30;


    @Override
    protected void onCreate(Bundle icicle) {
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        preferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        /**
         * Simulate a long loading process on application startup.
         */
        new MainLauncher().execute();
    }

    private void startNextActivity() {
        if (isFinishing()) {
            return;
        }

        Intent intent = new Intent(Splash.this, FrontLogin.class);
        startActivity(intent);
        finish(); // kill current activity
    }

    private class MainLauncher extends AsyncTask<Void, Void, Boolean> {

        /**
         * The system calls this to perform work in a worker thread and delivers it the parameters
         * given to AsyncTask.execute()
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return runTasks(params);
        }

        protected Boolean runTasks(Void... params) {
            doSomeTasks();

            return true;
        }

        private void doSomeTasks() {
            // Pause 3 seconds
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
        }


        /**
         * The system calls this to perform work in the UI thread and delivers the result from
         * doInBackground()
         */
        @Override
        protected void onPostExecute(Boolean result) {

            openLogin(result);
        }

        /**
         * Launch the login screen.
         */
        protected final void openLogin(final Boolean result) {
            if (isFinishing()) {
                return;
            }

            Intent intent = new Intent(Splash.this, FrontLogin.class);
            startActivity(intent);
            finish();

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        View rootView = findViewById(R.id.splash_root_view);
        if (null != rootView) {
            rootView.setBackgroundDrawable(null);  //this one doesn't recycle the bitmaps,
            // you could call recycle() for all the ImageView's as well
        }
    }
}
