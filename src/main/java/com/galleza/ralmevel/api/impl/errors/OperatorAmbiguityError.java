/*
 * Error for the operator ambiguity message that also parses the raw response with Gson to expose
 * the candidate operators.
 */
package com.galleza.ralmevel.api.impl.errors;

import com.galleza.ralmevel.api.entity.CloudOperator;
import com.galleza.ralmevel.api.entity.CloudOperator.OperatorsList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class OperatorAmbiguityError extends BaseServerError {

    private static final String TAG = OperatorAmbiguityError.class.getSimpleName();

    private final CloudOperator.OperatorsList candidates;

    public OperatorAmbiguityError(JSONObject errorObject, JSONObject fullJson, String response) {
        super(errorObject, fullJson);

        // A parse failure, a null answer or a missing candidates field leaves c null, so an empty
        // OperatorsList is used and getCandidates never returns null.
        OperatorsList c = null;
        try {
            Gson gson = new GsonBuilder()
                    .create();
            OperatorAmbiguityAnswer ans = gson.fromJson(response, OperatorAmbiguityAnswer.class);
            if (ans != null) {
                c = ans.candidates;
            }
        } catch (Exception ignored) {

        }
        if (c == null) {
            c = new OperatorsList();
        }

        candidates = c;
    }

    public OperatorsList getCandidates() {
        return candidates;
    }

    /**
     * Mirrors the response shape Gson reads: an integer result and a candidates list.
     */
    private static class OperatorAmbiguityAnswer {
        public int result;
        public OperatorsList candidates;
    }

}
