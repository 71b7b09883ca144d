/*
 * Holds the parameters of one credit-file job and starts it on a background thread through upload.
 * upload reports "Completed" or "Pending" depending on whether that thread is still alive at the
 * moment it checks, right after starting it.
 */
package jisp.itzeas.eas.server;

import java.util.Date;

import jisp.base.report.server.IReportContext;

public class CreditFileProcessing extends Thread{
    String filename = null;
    IReportContext ireportcontext = null;
    String queKey = null;
    String userName = null;
    Date currentdate = null;
    String merchantKey = null;
    String userType = null;
    
public String upload(String filename,String queKey,IReportContext ireportcontext,String userName,String merchantKey,String userType){
		String status = null;
		// A new instance built from the arguments is what the thread runs; the fields of the
		// object that upload is called on are not used.
		Thread thread = new Thread(new CreditFileProcessing(filename,queKey,ireportcontext,userName,merchantKey,userType));
		// A thread that has just been created is never alive, so start is always called.
		if (!thread.isAlive()){
			thread.start();
		}
		// The status reflects a single instant: a thread still running then gives "Pending".
		if (!thread.isAlive()){
			status = "Completed";
		}else {
			status = "Pending";
		}
		return status;
	}
/**
 * Leaves every field null; an instance like this only serves to call upload.
 */
public CreditFileProcessing(){
	
}
public CreditFileProcessing(String filename,String queKey,IReportContext ireportcontext,String userName,String merchantKey,String userType){
	this.filename= filename;
	this.ireportcontext= ireportcontext;
	this.queKey= queKey;
	this.userName = userName;
	this.merchantKey  = merchantKey;
	this.userType = userType;
}
}
