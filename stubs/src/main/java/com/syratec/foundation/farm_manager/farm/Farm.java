// Stand-in for the outside foundation library's farm (a row of the farm table).
package com.syratec.foundation.farm_manager.farm;

public class Farm {
    private final long id;
    private final String name;
    private final FarmType type;
    private final State state;

    Farm(long id, String name, FarmType type, State state) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.state = state;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public FarmType getType() {
        return type;
    }

    public State getState() {
        return state;
    }
}
