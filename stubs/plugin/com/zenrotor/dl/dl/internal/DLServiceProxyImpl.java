package com.zenrotor.dl.dl.internal;

import android.app.Service;
import android.content.Intent;

import com.zenrotor.gamesdk.dl.DLAttachable;

/** Part of the plugin stand-in: makes the plugin service that the intent names and attaches it to DLProxyService. */
public class DLServiceProxyImpl {
    public static final String EXTRA_CLASS = "extra.class";
    private final Service proxy;

    public DLServiceProxyImpl(Service proxy) {
        this.proxy = proxy;
    }

    public void init(Intent intent) throws ReflectiveOperationException {
        Object service = getClass().getClassLoader().loadClass(intent.getStringExtra(EXTRA_CLASS))
                .getConstructor().newInstance();
        ((DLAttachable) proxy).attach(service);
    }
}
