// Stand-in for the Facebook SDK logging behaviors.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
