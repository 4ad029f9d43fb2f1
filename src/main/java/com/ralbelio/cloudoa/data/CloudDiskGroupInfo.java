package com.ralbelio.cloudoa.data;

import java.io.Serializable;

/**
 * Value type of MyGroupsFragment's group map. Nothing reads a property of it.
 */
public class CloudDiskGroupInfo implements Serializable {
}
