/*
 * Keeps a timestamped text log in a shared-preferences string and mails it through an Android
 * share chooser. Entries are appended by addLog, either directly or through the LogCallback handed
 * out by getLogCallback. sendEmail() writes the log to a temp file and attaches it, or falls back
 * to the body text, then empties the stored log. Every mail body starts with the device and app
 * header from getLogHeader.
 */
package com.android.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.android.taflib.Gtaf;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogReporter extends BasePrefsHelperMultiProcess{
	public String
		KEY_LOGS = "keyLogs";
	
	public LogReporter(Context context) {
		super(context);
		
		// Registers KEY_LOGS as a string preference with the base helper, so getString and put
		// treat it as text.
		setPrefType( KEY_LOGS, TYPE_STRING );
	}
	
	@Override
	protected String getSharedPreferencesName() {
		return "logReport";
	}

	/**
	 * Lazily builds one shared instance from Gtaf.getContext(); synchronized so concurrent first
	 * calls don't create two.
	 */
	public static synchronized LogReporter i(){
		if( sInstance == null )
			sInstance = new LogReporter( Gtaf.getContext() );
		return sInstance;
	}

    private static LogReporter sInstance;

	public void addLog( String string ){
		// "hh" is a 12-hour clock with no AM/PM marker, so 14:05:09.123 becomes "02:05:09:123".
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss:SSS");
		String strDate = sdf.format(new Date());
		
		// Reads the whole stored log, appends one line and writes it all back, so the log grows
		// until clear or setLog replaces it.
		put( KEY_LOGS, getLog() + strDate + " > " + string + "\n");
	}
	public void clear(){
		setLog(""); 
	}
	
	public String getLog(){ return getString( KEY_LOGS, "" ); }
	
	public LogHelper.LogCallback getLogCallback()
	{
		return new LogHelper.LogCallback()
		{
			@Override
			public void onLog(String str)
			{
				addLog(str);
			}
		};
	}
	
	public String getLogHeader()
	{
		PackageManager pm = Gtaf.getContext().getPackageManager();
		PackageInfo packageInfo = null;

		// If the lookup fails, packageInfo stays null and the header prints "(null)" for the app
		// version.
		try {
		    packageInfo = pm.getPackageInfo(Gtaf.getContext().getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		String sDeviceId = Build.MANUFACTURER;
		// The prefix check compares the maker's name with itself, so the device line shows
		// Build.MANUFACTURER alone.
		if(!sDeviceId.startsWith( Build.MANUFACTURER ))
			sDeviceId = Build.MANUFACTURER + " " + sDeviceId;
		
		String res = "";
		res += "Android version : " + Build.VERSION.SDK_INT + "\n";
		res += "Device : " + sDeviceId + "\n";
		res += "App version : " + (packageInfo == null ? "(null)" : packageInfo.versionCode) + "\n";
		res += "Language : " + Locale.getDefault().getDisplayLanguage();

		return res;
	}

	public void sendEmail() {
		String subject = "Logs [" + AppHelper.getAppName(Gtaf.getContext()) + "]";

		try {
			// If the external cache dir is null, createTempFile falls back to the default temp
			// directory.
			File f = File.createTempFile("logs_", ".txt",
					mContext.getExternalCacheDir());
			f.deleteOnExit();

			FileOutputStream fos = new FileOutputStream(f);
			try {
				fos.write(getLog().getBytes());

				fos.flush();
			} finally {
				fos.close();
			}
			f.setReadable(true, false);

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				sendEmail("support@mail.example", subject,
						FileProvider.getUriForFile(mContext,
								mContext.getApplicationContext().getPackageName()
										+ ".fileProvider", f));
			} else
				sendEmail("support@mail.example", subject, Uri.fromFile(f));
		} catch (Exception e) {
			// Any failure here, including the write, falls back to mailing the log inline in the
			// body.
			LogHelper.logx(e);
			sendEmail("support@mail.example", subject, getLog());
		}

		// Runs once the chooser has been started, not after the mail is actually sent, and on both
		// paths.
		clear();
	}

	public void sendEmail(String emailAddress, String subject){ sendEmail(emailAddress, subject, getLog()); }
	
	public void sendEmail(String emailAddress, String subject, Uri uri)
	{
		sendEmail(emailAddress,subject,null,uri);
	}

	public void sendEmail(String emailAddress, String subject, String content) {
		sendEmail(emailAddress,subject,content,null);
	}
	
	public void sendEmail(String emailAddress, String subject, String content, Uri data) {
		System.out.println("sending log...");
		if( data != null ) System.out.println(" Uri : " + data.toString());
		System.out.println(emailAddress);
		System.out.println(subject);
		if( content != null ) System.out.println(content);
		
		// The header always leads the body; content, when given, follows a separator line.
		String mailBody = getLogHeader();
		
		if (content != null) {
			mailBody += "\n\n----------------\n\n" + content;
		}
		
		Intent send = new Intent(android.content.Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { emailAddress });
		send.putExtra(android.content.Intent.EXTRA_SUBJECT,
				subject );
		send.putExtra(android.content.Intent.EXTRA_TEXT, mailBody);
		if (data != null) {
			// Lets the receiving app read the attached content URI.
			send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			send.putExtra(android.content.Intent.EXTRA_STREAM, data);
		}
		
		// Needed because the context may not be an Activity; the chooser gets the flag too, since
		// it is what is actually launched.
		send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Gtaf.getContext().startActivity(
				Intent.createChooser(send, "Send Email").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	

	/**
	 * Mails the given text rather than the stored log, and leaves the stored log unchanged.
	 */
	public void sendLog( String string )
	{
		String subject = "Log [" + AppHelper.getAppName(Gtaf.getContext()) + "]";
		
		sendEmail( "support@mail.example", subject, string );
	}

	public void setLog( String string ){
		put( KEY_LOGS, string );
	}
}
