package com.ralbelio.cloudoa.data;

import java.io.Serializable;

/**
 * Value type of ContactController's related-group map. Nothing reads a property of it.
 */
public class ChatGroupBean implements Serializable {
}
