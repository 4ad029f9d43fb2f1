/*
 * Empty package-private class with no members, usable only inside this package.
 */
package com.ralbelio.cloudoa.data;

class Roles {
}
