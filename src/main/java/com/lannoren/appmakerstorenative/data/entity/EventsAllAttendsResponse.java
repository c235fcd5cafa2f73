/*
 * Declares no fields, so an instance carries no data beyond its type.
 */
package com.lannoren.appmakerstorenative.data.entity;

public class EventsAllAttendsResponse {
}
