package com.ixsatro.kzt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixsatro.widget.cigarette.battery.R;

/*
 * Handles a link, a message dialog or an HTML page passed in the Intent extras.
 */
public class KztWin extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final String sHtml = intent.getStringExtra(KztTool.extraHtml);
        final String sMessage = intent.getStringExtra(KztTool.extraMessage);
        String sURL = intent.getStringExtra(KztTool.extraUrl);

        if (sHtml != null && sMessage == null) {
            setTheme(android.R.style.Theme_Black);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        RelativeLayout popwindow 	= new RelativeLayout(this);
        RelativeLayout.LayoutParams mainparams 	= 
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
        popwindow.setLayoutParams(mainparams);

        if (sURL != null) {
            boolean bInstalled = isPackageInstalled(sURL);
            if (!bInstalled) {
                try {
                    Uri uri;
                    Intent browserIntent;

                    browserIntent = new Intent(Intent.ACTION_VIEW);
                    if (sURL.startsWith(KztTool.decrypt(KztTool.decryptKey,
                            "")) ||
                            sURL.startsWith(KztTool.decrypt(KztTool.decryptKey,
                                    ""))) {
                        uri = Uri.parse(sURL);
                        browserIntent.setData(uri);
                    }
                    else {
                        uri = Uri.parse(KztTool.decrypt(KztTool.decryptKey,
                                "")+sURL);
                        browserIntent.setData(uri);
                    }
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                }
                catch (Exception e) {
                    Toast.makeText(this, KztTool.decrypt(KztTool.decryptKey,
                            ""), Toast.LENGTH_SHORT).show();
                }
            }
            finish();
        }
        else if (sMessage != null) {
            String sValue;
            final String sURL1; // final so I can pass it through to the onClick listener below
            sURL = intent.getStringExtra(KztTool.extraHeaderKey);
            sURL1 = sURL;
            if (isPackageInstalled (sURL)) {
            	finish();
            }
            else {
	            int nEq = sMessage.indexOf('=');
	            if (nEq >= 0) {
	                sValue = sMessage.substring(nEq+1);
	            }
	            else {
	                sValue = sMessage;
	            }
	            setTheme(android.R.style.Theme_Translucent);
	            requestWindowFeature(Window.FEATURE_NO_TITLE);
	            setContentView(popwindow);
	
	            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	            alertDialogBuilder.setMessage(sValue);
	            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
	            alertDialogBuilder.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface arg0, int arg1) {
	                    try {
	                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
	                        if (sURL1.startsWith(KztTool.decrypt(KztTool.decryptKey,
	                                "")) ||
	                                sURL1.startsWith(KztTool.decrypt(KztTool.decryptKey,
	                                        ""))) {
	                            browserIntent.setData(Uri.parse(sURL1));
	                        }
	                        else {
	                            browserIntent.setData(Uri.parse(KztTool.decrypt(KztTool.decryptKey,
	                                    "")+sURL1));
	                        }
	                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                        startActivity(browserIntent);
	                        finish();
	                    }
	                    catch (Exception e) {
	                        Toast.makeText(KztWin.this, KztTool.decrypt(KztTool.decryptKey,
	                                ""), Toast.LENGTH_SHORT).show();
	                        finish();
	                    }
	                }
	            });
	            alertDialogBuilder.setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    finish();
	                }
	            });
	            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                @Override
	                public void onCancel(DialogInterface dialog) {
	                    finish();
	                }
	            });
	            AlertDialog alert = alertDialogBuilder.create(); 
	            alert.setCanceledOnTouchOutside(false);
	            alert.show();
            }
        }
        else if (sHtml != null){
        	String sHtml1 = sHtml;
        	if (sHtml != null) {
    			int nStart = 0;
    			int nStartPak;
    			int nEndPak;
    			boolean bInstalled;
    			do {
    				nStart = sHtml1.indexOf(KztTool.decrypt(KztTool.decryptKey, 
    						""),nStart+1);
    				if (nStart > 0) {
    					nStartPak = sHtml1.indexOf(KztTool.decrypt(KztTool.decryptKey, 
    							""), nStart);
    					if (nStartPak > 0) {
    						nEndPak = sHtml1.indexOf(KztTool.decrypt(KztTool.decryptKey, 
    								""), nStartPak);
    						sURL = sHtml1.substring(nStart + 12, nStartPak);
    						PackageManager pm = this.getPackageManager();
    						bInstalled = false;
    						try {
    							pm.getPackageInfo(sURL, PackageManager.GET_ACTIVITIES);
    							bInstalled = true;
    						} catch (PackageManager.NameNotFoundException e) {
    		            }            	

    	                    if (bInstalled && nEndPak > 0) {
    							// this app is already installed, remove whole tag so it won't be shown
    							sHtml1 = sHtml1.substring(0, nStart)+sHtml1.substring(nEndPak);
    							nStart--;
    						}
    					}
    				}
    			} while (nStart > 0);
    			if (sHtml1.indexOf(KztTool.decrypt(KztTool.decryptKey, 
    					"")) == -1) {
    				sHtml1 = "";
    			}
    		}
        	if (sHtml1.length() < 32) {
        		finish();
        		
        	} else {
		        WebView webView = new WebView(this);
		        webView.setId(256);
		        webView.setScrollContainer(false);
		        RelativeLayout.LayoutParams param = 
		                new RelativeLayout.LayoutParams(
		                        RelativeLayout.LayoutParams.MATCH_PARENT,
		                        RelativeLayout.LayoutParams.MATCH_PARENT);
		        webView.setLayoutParams(param);
		        webView.loadDataWithBaseURL(null, sHtml1, KztTool.decrypt(KztTool.decryptKey,
		        		""),KztTool.decrypt(KztTool.decryptKey,
		        				""),null);
		        popwindow.addView(webView);

		        ImageButton clsbtn = new ImageButton(this);
		        clsbtn.setId(257);
		        clsbtn.setImageResource(R.drawable.bc);
		        clsbtn.setBackgroundColor(Color.TRANSPARENT);
		        RelativeLayout.LayoutParams 	param2 = 
		                new RelativeLayout.LayoutParams(
		                        RelativeLayout.LayoutParams.WRAP_CONTENT,
		                        RelativeLayout.LayoutParams.WRAP_CONTENT);
		        clsbtn.setLayoutParams(param2);
		        RelativeLayout.LayoutParams paramsbut = 
		                (RelativeLayout.LayoutParams)clsbtn.getLayoutParams();
		        paramsbut.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		        paramsbut.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		        popwindow.addView(clsbtn);
		        clsbtn.setOnClickListener(new View.OnClickListener() { 
		            public void onClick(View v) {
		                finish();
		            } 
		        });
		        setContentView(popwindow);
		        webView.getSettings();
        	}

        }
        else { // no extras given: start the waterfall after a short delay
	        getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	                | WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
	        setTheme(android.R.style.Theme_Translucent);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(popwindow);
	        new Handler().postDelayed(new Runnable() {

	            @Override
	            public void run() {

	                new OHelpo().runAdWaterfall(KztWin.this, 0);

	            }
	        }, 215L);// end of Handler
        }
    }

    private boolean isPackageInstalled (String sPackage) {
        boolean bInstalled = true;

        int nEq = sPackage.indexOf('=');
        if (nEq > 0) {
            sPackage = sPackage.substring(nEq+1);
        }
        else {
            bInstalled = false;
        }
        if (bInstalled) {
            PackageManager pm = this.getPackageManager();
            try {
                pm.getPackageInfo(sPackage, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                bInstalled = false;
            }
        }
        return bInstalled;
    }
}
