/*
 * Builds a chooser Intent for sharing either the current coordinates (item 1) or a recommendation
 * of the app with its web address (item 2). The constructor stores a Context, which supplies every
 * string resource and the PackageManager. scegli fills an email-typed ACTION_SEND intent and wraps
 * it in a chooser. It then queries the activities that accept a text/plain send, pins the email
 * intent to a package containing "android.email", and adds labelled intents for packages
 * containing "mms" or "android.gm" as extra chooser entries. Although the class extends Activity,
 * it only uses the stored Context.
 */
package it.taldetia.gps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class ScegliSpedizione extends Activity{
	/**
	 * Must be non-null before scegli runs, since every getString and getPackageManager call goes
	 * through it.
	 */
	private Context parent = null;
	
	public ScegliSpedizione(Context _parent){
		parent = _parent;
	};
	
	//PUBLIC METHODS
	// item 1: send the current position, item 2: recommend the app
	public Intent scegli(Double latitudine, Double longitudine, int item){
		// For an item other than 1 or 2, no text or subject is set and the chooser title stays
		// empty. Example: item 1 with latitude 45.1 and longitude 7.6 gives the text
		// "<mia_posizione>: \n <latitudine> 45.1\n <longitudine> 7.6". A null Double is
		// concatenated as "null".
		Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        
        switch(item){
        case 1:
        	
            emailIntent.putExtra(Intent.EXTRA_TEXT, parent.getString(R.string.mia_posizione) + ": \n "+ 
            		parent.getString(R.string.latitudine) + " " + latitudine + "\n " + 
            		parent.getString(R.string.longitudine) + " " + longitudine);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, parent.getString(R.string.mia_posizione));
            
            break;
        case 2:
        	
            emailIntent.putExtra(Intent.EXTRA_TEXT, parent.getString(R.string.ti_consiglio) + ":\n " + parent.getString(R.string.indirizzoWeb));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, parent.getString(R.string.scarica) + " " + parent.getString(R.string.app_name));
            
            break;
        }
        // The message/rfc822 type limits the chooser's own targets to email handlers, which is why
        // messaging apps have to be added separately below.
        emailIntent.setType("message/rfc822");

        PackageManager pm = parent.getPackageManager();
        // This text/plain intent is never sent; it is only used to ask the PackageManager which
        // apps can receive plain text.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);        
        sendIntent.setType("text/plain");
        
        
        // Then create the title for the app chooser:
        String messaggio = "";
        switch(item){
        case 1:
        	messaggio = parent.getString(R.string.invia_posizione);
        	break;
        case 2:
        	messaggio = parent.getString(R.string.invia_consiglio);
        	break;
        }
        Intent openInChooser = Intent.createChooser(emailIntent, messaggio);

        
        // Then, ask the package manager to find all the apps that handle text sending
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        // Now, create the intent list...
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        for (int i = 0; i < resInfo.size(); i++) {
           // Wrap the messaging and Gmail apps in a LabeledIntent with their own label
           ResolveInfo ri = resInfo.get(i);
           String packageName = ri.activityInfo.packageName;
           
           // If several packages contain "android.email", each call to setPackage overwrites the
           // previous one, so the last one in the query order wins.
           if (packageName.contains("android.email")) {
              emailIntent.setPackage(packageName);   
           } else if (packageName.contains("mms")
		            || packageName.contains("android.gm")) {
              Intent intent = new Intent();
             
              intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
              intent.setAction(Intent.ACTION_SEND);
              intent.setType("text/plain");
              // Messaging entries get only the body text, because no subject is put on them.
              if (packageName.contains("mms"))
            	  switch(item){
	            	case 1:
	            		intent.putExtra(Intent.EXTRA_TEXT,  parent.getString(R.string.mia_posizione) + ": \n "+ 
	            	    		parent.getString(R.string.latitudine) + " " + latitudine + "\n " + 
	            	    		parent.getString(R.string.longitudine) + " " + longitudine);
            	    			            	    	
	            		break;
	            	case 2:
	            		intent.putExtra(Intent.EXTRA_TEXT, parent.getString(R.string.ti_consiglio) + ":\n " +  parent.getString(R.string.indirizzoWeb));
	            		break;
            	}
              else if (packageName.contains("android.gm")) {
            	  switch(item){
            	  	case 1:
            	    
            	  		intent.putExtra(Intent.EXTRA_TEXT, parent.getString(R.string.mia_posizione) + ": \n "+ 
            	    				parent.getString(R.string.latitudine) + " " + latitudine + "\n " + 
            	    				parent.getString(R.string.longitudine) + " " + longitudine);
            	  		intent.putExtra(Intent.EXTRA_SUBJECT, parent.getString(R.string.mia_posizione));
            	  		
            	  		break;
            	  	case 2:
            	  		
            	  		intent.putExtra(Intent.EXTRA_TEXT,  parent.getString(R.string.ti_consiglio) + ":\n " + parent.getString(R.string.indirizzoWeb));
            	  		intent.putExtra(Intent.EXTRA_SUBJECT, parent.getString(R.string.scarica) + " " +
            	  				parent.getString(R.string.app_name));
            		   	                	        	
            	  		break;
            	  }

            	  // The Gmail entry is re-typed to message/rfc822 after its extras are added, so
            	  // it keeps both body and subject like the email intent.
            	  intent.setType("message/rfc822");
              }
              
              // Passing the package name and the resolved label and icon makes the entry look like
              // the app itself in the chooser list.
              intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
           }
        }
        
        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

        // Add the rest of extra intents
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        
        return openInChooser;
           		
	};	

}
