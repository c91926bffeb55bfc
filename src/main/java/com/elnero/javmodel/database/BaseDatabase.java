/*
 * Empty abstract base that ModelDatabase extends; it declares no members.
 */
package com.elnero.javmodel.database;

public abstract class BaseDatabase {

}
