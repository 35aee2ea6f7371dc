package com.syratec.search.api;

/**
 * Body of a new-interaction event; the event's ids say all that is needed.
 */
public class NewBody {
}
