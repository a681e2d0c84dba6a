/*
 * Runnable that performs app startup: it makes sure the shared UI executor exists, runs native
 * initialisation, hands the launch intent to push handling and marks the starter ready. It then
 * tries to start an advertising module and finally wakes a thread waiting on lock.
 */
package com.e1c.mobile;

import android.app.Activity;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class AppInitTask implements Runnable
    {
		
        public final Object lock;
        public final App app;

        public AppInitTask(App app, Object lock)
        {
           
            this.app = app;
            this.lock = lock;
        }

        public void run()
        {
            if( UIThread.executor == null )
            	UIThread.executor = new ScheduledThreadPoolExecutor(15);

            App.NativeAppInit( null );
            PushNotificationService.handleIntent( app.getIntent() );
            
            Starter.setReady( true );
            
            // Ad modules are loaded by reflection, so a missing class or any error is ignored; the
            // second module is tried only when the first did not report success.
            boolean initialized = false;
            try
            {
            	@SuppressWarnings("rawtypes")
				Class clazz = Class.forName("com.e1c.mobile.ads.google.AdvertisingManagerImpl");
				Method method = clazz.getDeclaredMethod("initialize", Activity.class);
				initialized = (Boolean)method.invoke(clazz, App.sActivity);
            }
            catch (Throwable e)
            {
            }

            if (!initialized)
            {
            	try
            	{
            		@SuppressWarnings("rawtypes")
					Class clazz = Class.forName("com.e1c.mobile.ads.huawei.AdvertisingManagerImpl");
					Method method = clazz.getDeclaredMethod("initialize", Activity.class);
					initialized = (Boolean)method.invoke(clazz, App.sActivity);
            	}
            	catch (Throwable e)
            	{
            	}
            }

            // A thread that is not yet waiting on lock when notify runs is not woken by it.
            synchronized ( lock )
            {
                lock.notify();
            }
        }
    }
