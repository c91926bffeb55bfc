package com.elnero.javmodel.model;

/**
 * Base Model.
 *
 */
public abstract class BaseModel {
}
