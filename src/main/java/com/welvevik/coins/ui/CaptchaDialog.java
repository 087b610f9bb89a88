/*
 * Shows a captcha image and collects the typed answer for it. onCreate reads the captcha sid and
 * image url from the launching intent and starts a CaptchaLoader with the url. It then hands this
 * activity to an OK listener on the left button and a Cancel listener on the right button.
 */
package com.welvevik.coins.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvevik.coins.R;

public class CaptchaDialog extends Activity {
	
    ImageView captchaImage;
    EditText captchaEdit;	
	private String captchaUrl;
	String captchaSid;
	protected Button leftButton;
	protected Button rightButton;

	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.captcha_dialog);
        
        leftButton = (Button)this.findViewById(R.id.leftButton);
        rightButton = (Button)this.findViewById(R.id.rightButton);
        captchaEdit = (EditText)this.findViewById(R.id.captcha_edit);
        
        // getStringExtra returns null when a key is absent, so a missing url still reaches the
        // loader as null.
        captchaSid = getIntent().getStringExtra("com.go.food.captcha_sid");
        captchaUrl = getIntent().getStringExtra("com.go.food.captcha_url");

		// The task starts before captchaImage is looked up a few lines below, so the view field is
		// null at the moment execute is called.
		CaptchaLoader captchaTask = new CaptchaLoader(this);
        captchaTask.execute(captchaUrl);

        captchaImage = (ImageView)this.findViewById(R.id.captcha);

        leftButton.setOnClickListener(new CaptchaOkListener(this));
        rightButton.setOnClickListener(new CaptchaCancelListener(this));
    }

}
