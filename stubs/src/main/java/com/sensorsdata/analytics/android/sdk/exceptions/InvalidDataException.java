// Stand-in for the SensorsData Android SDK: exceptions.InvalidDataException.
package com.sensorsdata.analytics.android.sdk.exceptions;

public class InvalidDataException extends Exception {
    public InvalidDataException(String message) {
        super(message);
    }
}
