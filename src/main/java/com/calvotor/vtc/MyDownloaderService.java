/*
 * Supplies the expansion-file downloader service with the app's licensing public key, a salt byte
 * array and the name of the alarm receiver class it should use. Each override returns a fixed
 * value held in this class or in DownloadManager.
 */
package com.calvotor.vtc;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class MyDownloaderService extends DownloaderService 
{
	
    public static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt2KTomiPftKB4EyqX8sR5TfKg1IfowVArUHBJH3MD33CrZH/wjAXOtWjyw1J5OmTvHft85V2DOYVCsd1aIKMOUg3BsaFTQmJSAWtsfB0XAXki9oirxYIu3Rl/5p6PaA0EVfKSeVOT9IGC9FEuLR89QJitIr3pSp1dPQPqRCkhXz6sjQsoeMJ8Baa/op6F0lYfYPbzoi1zqgLliehPK7/SomlorQCA/rR1WyDMWmZ1MALwOghz7tqhu/8mhktIrhaGD+LT+uk3iydNnYXmnQBYaSMdmFElkZGQrn1QeTCHKjpP7ruJhFBjGs15BGq+rKdwHSjZYqpg56HU5wdMCQpfwIDAQAB";
    // Placeholder salt
    public static final byte[] SALT = new byte[] 
    {
    	0, 0, 0, 0, 0, 0,
    	0, 0, 0, 0, 0, 0,
    	0, 0, 0, 0, 0, 0,
    	0, 0
    };

    @Override
    public String getPublicKey() 
    {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() 
    {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() 
    {
    	// Names DownloadManager's nested AlarmReceiver so the downloader's alarms are delivered to
    	// that class.
    	return DownloadManager.AlarmReceiver.class.getName();
    }
}
