package org.cocos2dx.lua.webURL;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Shows a web page through the model class that the "model" extra names.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            WebModel model = (WebModel) Class.forName(getIntent().getStringExtra("model"))
                    .getDeclaredConstructor().newInstance();
            model.bind(this);
        } catch (Exception e) {
            Log.e("WebActivity", "can't bind the model", e);
            finish();
        }
    }
}
