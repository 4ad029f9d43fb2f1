package com.ralbelio.cloudoa.data;

import java.io.Serializable;

/**
 * Answer to a punch. The out-worker page reads nothing from it.
 */
public class SignOnHistoryData implements Serializable {
}
