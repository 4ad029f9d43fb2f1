package com.ralbelio.cloudoa.data;

import java.io.Serializable;

/**
 * The salary item definitions. The salary page only checks that they arrived.
 */
public class SalaryItemBean implements Serializable {
}
