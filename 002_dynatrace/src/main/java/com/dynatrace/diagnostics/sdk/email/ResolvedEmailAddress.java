package com.dynatrace.diagnostics.sdk.email;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A recipient or sender as the user entered it and as it was resolved: to a plain e-mail
 * address, a user or a user group. Unresolved addresses keep only the entered text.
 * <br>
 * The type's ordinal is written to files: new types go at the end.
 */
public class ResolvedEmailAddress extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "resolvedemail";

	private static final String TYPE_KEY = "type";
	private static final String ID_KEY = "id";
	private static final String NAME_KEY = "name";
	private static final String EMAIL_KEY = "email";
	private static final String ENTERED_KEY = "entered";

	public enum Type {
		Unresolved,
		Email,
		User,
		Group
	}

	public Type type;
	public String id;
	public String name;
	public String email;
	/** the text the user entered */
	public String entered;

	/**
	 * An address not resolved yet, holding the entered text.
	 */
	public ResolvedEmailAddress(String entered) {
		this(Type.Unresolved, null, null, null, entered);
	}

	public ResolvedEmailAddress(Type type, String name) {
		this(type, null, name, null, name);
	}

	public ResolvedEmailAddress(Type type, String id, String name, String email, String entered) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.email = email;
		this.entered = entered;
	}

	public Type getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getEntered() {
		return entered;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putEnum(TYPE_KEY, type);
		memento.putString(ID_KEY, id);
		memento.putString(NAME_KEY, name);
		memento.putString(EMAIL_KEY, email);
		memento.putString(ENTERED_KEY, entered);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		type = memento.getEnum(TYPE_KEY, Type.Unresolved);
		id = memento.getString(ID_KEY, null);
		name = memento.getString(NAME_KEY, null);
		email = memento.getString(EMAIL_KEY, null);
		entered = memento.getString(ENTERED_KEY, null);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public int hashCode() {
		return (entered == null ? 0 : entered.hashCode()) * 31 + (email == null ? 0 : email.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ResolvedEmailAddress)) {
			return false;
		}
		ResolvedEmailAddress other = (ResolvedEmailAddress) obj;
		return type == other.type && eq(id, other.id) && eq(name, other.name) && eq(email, other.email) && eq(entered, other.entered);
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return email != null ? email : entered;
	}
}
