package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed to clients in the same process. It gives them the service object itself.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
