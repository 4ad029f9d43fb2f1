package com.ralbelio.cloudoa.data;

import java.io.Serializable;

/**
 * A daily record template. The page only counts them.
 */
public class RecordBean implements Serializable {
}
