/*
 * Adds no behavior; the constructor passes the checker on to VersionReporter.
 */
package com.synoro.libary.update;

/**
 * The upgrade report VersionReporter, as UpdateChecker starts it.
 */
class UpdateRequest extends VersionReporter {

    UpdateRequest(UpdateChecker checker) {
        super(checker);
    }
}
