package com.dravaria.sepiav3;

import com.dravaria.sepiav3.model.Alternative2Field;

import java.util.List;

import app.alternative2.form.SessionState;

/**
 * The auditor's comment fields for the checked vehicle (the login's okList for its object type),
 * filled in after the photos; the results go into SessionState like those of an alternative.
 */
public class AuditorCommentsActivity extends Alternative2FormActivity {
    @Override
    protected List<Alternative2Field> loadFields() {
        SessionState state = SessionState.getInstance();
        String flag = state.isVehicleFlow() ? "O" : "D";
        return state.findAlternativeFields(flag, state.getSelectedVehicle().obj_type);
    }
}
