/*
 * Declares DocumentFormFragment, an empty class with no fields or methods.
 */
package com.ralbelio.cloudoa.fragments;

public class DocumentFormFragment {
}
