package com.syratec.search.api;

/**
 * Body of a reply event; the event's ids say all that is needed.
 */
public class Reply2EmailBody {
}
