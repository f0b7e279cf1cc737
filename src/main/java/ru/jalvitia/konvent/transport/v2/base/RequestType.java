/*
 * HTTP verbs as upper-case names, e.g. Post gives "POST"; only Post and Put are enclosing.
 */
package ru.jalvitia.konvent.transport.v2.base;

public enum RequestType
{
	Get,
	Post,
	Put,
	Delete;

	public final String requestTypeString()
	{
		return name().toUpperCase();
	}

	public final boolean isEnclosing()
	{
		return ordinal() == Post.ordinal() || ordinal() == Put.ordinal();
	}

}
