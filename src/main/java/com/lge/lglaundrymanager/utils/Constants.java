package com.lge.lglaundrymanager.utils;

import java.util.Locale;

public class Constants {
    // Reservations one user may hold at a time
    public static final Integer DEFAULT_RESERVATION_TICKETS = 3;
    // How long a refresh button stays disabled after a tap, in ms
    public static final long BUTTON_REFRESH_DELAY = 3000;
    // Country and language used when none is stored yet or the hidden server flag is on
    public static final Locale LOCALE = Locale.US;
}
