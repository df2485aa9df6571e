/*
 * Shows a full-screen keypad that collects an age and stores it through F2FAndroidJNI.
 * initializeUI builds the layout, prefills a positive stored age and routes the digit buttons to
 * ButtonNumberPress, which appends to inputAge and the shown text. Each text change runs
 * onInputChanged, which enables OK only for 1 to 99. OK runs SubmitAge, which stores a valid age
 * and then finishes through StartGame. The back callback added in onCreate is enabled in onResume,
 * disabled in onPause, and only logs.
 */
package com.calvotor.vtc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.calvotor.f2fextension.F2FAndroidJNI;

public class GoGameAgeGate extends AppCompatActivity
{
	private static final String LOG_TAG = "GoGameAgeGate";
	
	/**
	 * Gates onBackPressed: the default back handling runs only while this is true.
	 */
	boolean activeBackEvent = false;
	/**
	 * Typed digits kept as text and parsed by onInputChanged and SubmitAge; ButtonNumberPress
	 * appends only while it is shorter than two characters.
	 */
	String inputAge = "";
	Button btn_0, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_8, btn_9, btn_Clear, btn_OK;
	TextView tv_input_age;
	RelativeLayout mMainActivityLayout;
	RelativeLayout ageGateView;
	
	
	/**
	 * Created enabled, so while it stays enabled, back events sent through the dispatcher reach
	 * this handler, which only logs.
	 */
	OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) 
	{
        @Override
        public void handleOnBackPressed() 
		{
            Log.d("SSEGA" ,"Android M handleOnBackPressed");

        }
    };

	private void initializeUI()
	{
		// Window features must be requested before setContentView, so this order has to stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		
		setContentView(R.layout.gogame_age_gate);
		
		btn_Clear = findViewById(R.id.btn_clear);
		btn_OK = findViewById(R.id.btn_ok);
		TextView tv_title = this.findViewById(R.id.tv_editAgeTitle);
		tv_title.setText(F2FAndroidJNI.GETSTR(20));
		
		btn_0 = findViewById(R.id.btn_0);
		btn_1 = findViewById(R.id.btn_1);
		btn_2 = findViewById(R.id.btn_2);
		btn_3 = findViewById(R.id.btn_3);
		btn_4 = findViewById(R.id.btn_4);
		btn_5 = findViewById(R.id.btn_5);
		btn_6 = findViewById(R.id.btn_6);
		btn_7 = findViewById(R.id.btn_7);
		btn_8 = findViewById(R.id.btn_8);
		btn_9 = findViewById(R.id.btn_9);
		tv_input_age = findViewById(R.id.tv_input_age);
		
		// A positive stored age, e.g. 25, fills both inputAge and the field; zero or less leaves
		// them empty.
		int age = F2FAndroidJNI.legalGetUserAge();
		if (age > 0) {
			inputAge = String.valueOf(age);
			tv_input_age.setText(Integer.toString(age));
		}

		// Clear, OK button
		btn_Clear.setOnClickListener(new OnClickListener() {
		  public void onClick(View v) {
			 ClearInput();
		  }
		});

		btn_OK.setOnClickListener(new OnClickListener() {
		  public void onClick(View v) {
			 SubmitAge();
		  }
		});
		
		// number button
		btn_0.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				ButtonNumberPress(0);
			}
		});
		
		btn_1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				ButtonNumberPress(1);
			}
		});
		
		btn_2.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				ButtonNumberPress(2);
			}
		});
		
		btn_3.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				ButtonNumberPress(3);
			}
		});
		
		btn_4.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				ButtonNumberPress(4);
			}
		});
		
		btn_5.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				ButtonNumberPress(5);
			}
		});
		
		btn_6.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				ButtonNumberPress(6);
			}
		});
		
		btn_7.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				ButtonNumberPress(7);
			}
		});
		
		btn_8.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				ButtonNumberPress(8);
			}
		});
		
		btn_9.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				ButtonNumberPress(9);
			}
		});
		
		// Digit presses and ClearInput both change this text, so the OK state is recomputed after
		// each of them.
		tv_input_age.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onInputChanged();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void ClearInput() {
		inputAge = "";
		tv_input_age.setText("");
		onInputChanged();
	}

	/**
	 * Only 1 to 99 is accepted: "07" parses to 7, is stored and closes the gate, while "00" parses
	 * to 0 and is ignored. Parse errors are caught and logged.
	 */
	private void SubmitAge() {
		try {
			if (inputAge == "") {
				return;
			}

			Integer ageInt = Integer.valueOf(inputAge);
			if (ageInt > 0 && ageInt <= 99) {
				F2FAndroidJNI.legalSetUserAge(ageInt);
				StartGame();
			}
		} catch (Exception e) {
			Log.d(this.getClass().toString(), e.getStackTrace().toString());
		}
	}

	/**
	 * Looks up the game activity class by name, printing the trace if it is absent, then finishes
	 * this activity either way.
	 */
	private void StartGame()
	{	
		try {
			Class.forName("com.calvotor.vtc.VTCActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
    	finish();
	}

	/**
	 * Input is capped at two digits: "4" then 2 gives "42", and a third press is ignored.
	 */
	private void ButtonNumberPress(int i)
	{
		final int max_length = 2;
		if (inputAge.length() >= max_length) {
			return;
		}

		inputAge += String.valueOf(i);
		tv_input_age.setText(inputAge);
	}

	/**
	 * Removes ageGateView from mMainActivityLayout, then closes the gate through StartGame without
	 * storing an age.
	 */
	private void ButtonBackPress()
	{
		mMainActivityLayout.removeView(ageGateView);

		this.StartGame();
	}
	
	/**
	 * OK is enabled only when inputAge parses to 1..99, so "", "0" and "00" all disable it.
	 */
	private void onInputChanged() {
		if (inputAge.equals("")) {
			btn_OK.setEnabled(false);
		}
		else {
			int age = Integer.valueOf(inputAge);
			if (age > 0 && age <= 99) {
				btn_OK.setEnabled(true);
			}
			else {
				btn_OK.setEnabled(false);
			}
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		initializeUI();
		
		// BACK presses are routed through the dispatcher callback
		getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }
	
    @Override
    public void onStart()
	{
		
		super.onStart();
		
    }

	@Override
	public void onPause() 
	{
		// Paired with onResume, this keeps the back callback active only while the activity is in
		// the foreground.
		onBackPressedCallback.setEnabled(false);
		
		super.onPause();
	}

	@Override
			protected void onStop() {
				super.onStop();
			}

	@Override
	public void onResume() 
	{
		
		onBackPressedCallback.setEnabled(true);
		
		super.onResume();
		
	}   
    
	
	@Override
	public void finish() 
	{
		
		super.finish();
	}
    
	
	@Override
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) 
	{	
				
		return super.onCreateThumbnail(outBitmap, canvas);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * When activeBackEvent is false the press is dropped here and the default back handling is
	 * skipped.
	 */
	@Override
	public void onBackPressed()
	{
		if(activeBackEvent)
		{
			super.onBackPressed();		
		}
	}
}
