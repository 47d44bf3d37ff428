/*
 * Subclass of MediaStoreFgmHelper that declares no members of its own.
 */
package com.dalbevio.watch.model;

public class DetailsFgmHelper extends MediaStoreFgmHelper{
}
