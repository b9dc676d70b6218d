package britetor;

public final class BritetorItem {
    public String type;
    public String value;
    public int count;

    // 0 = no filter, 1 = must be present, 2 = must be absent
    public int state = 0;
    public final int getState() {
        return this.state;
    }
    public final String getType() {
        return this.type;
    }
    public final String getValue() {
        return this.value;
    }
    @Override
    public final boolean equals(Object obj) {
        // Assumes obj is a non-null BritetorItem with non-null value and type; anything else throws.
        BritetorItem britetorItem = (BritetorItem)obj;
        boolean sameValue = value.equals(britetorItem.value);
        boolean sameType = this.type.equals(britetorItem.type);
        return sameValue && sameType;
    }
    /**
     * Consistent with equals: state and count are ignored, so one value/type pair hashes the same
     * whatever its filter.
     */
    @Override final public int hashCode() {
        int hashCode = this.value != null ? this.value.hashCode() : 0;
        return 527 + hashCode + (this.type != null ? this.type.hashCode() : 0);
    }
}
