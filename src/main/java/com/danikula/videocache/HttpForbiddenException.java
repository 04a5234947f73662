package com.danikula.videocache;

import java.io.IOException;

/**
 * The source answered 403: its url has expired and may be resolved again.
 */
public class HttpForbiddenException extends IOException {
}
