/*
 * Pairs an object id with a property name as a value-type key for StateTable's hash table; equals
 * and hashCode both combine the two fields, so separately built keys with the same pair find the
 * same entry.
 */
package com.pellefen.vstemystery.model.state;

public class StateKey {
	/** The id of the Choice, Option, or some other entity for which state is tracked */
	public Integer objectId;
	/** The name of the property tracked */
	public String propertyName;

	public StateKey(int objectId, String propertyName) {
		this.objectId = objectId;
		this.propertyName = propertyName;
	}
	
	public static StateKey of(int objectId, String propertyName) {
		return new StateKey(objectId, propertyName);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field folds in as result * 31 plus its hash, with null counting as 0; for id 5 and
		// a null name this gives (31 + 5) * 31 = 1116.
		result = prime * result + ((objectId == null) ? 0 : objectId.hashCode());
		result = prime
				* result
				+ ((propertyName == null) ? 0 : propertyName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof StateKey))
			return false;
		StateKey other = (StateKey) obj;
		if (objectId == null) {
			if (other.objectId != null)
				return false;
		} else if (!objectId.equals(other.objectId))
			return false;
		if (propertyName == null) {
			if (other.propertyName != null)
				return false;
		} else if (!propertyName.equals(other.propertyName))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "{ ObjectKey: " + objectId.toString() + ", PropertyKey: " + propertyName + " }";
	}
	
}
