/*
 * Tests two guards of the screwdriver capability code: a CapabilityServiceImpl refuses
 * registrations until its ScrewdriverContext allows them, and a ProgramListImpl turns away a blank
 * program name and a repeated id without changing its contents.
 */
package com.ur.polyscope.screwdriving.simpsons;

import com.ur.polyscope.screwdriving.program.ScrewdriverProgramImpl;
import com.ur.polyscope.screwdriving.simpsons.installation.ProgramListImpl;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.DuplicateScrewdriverProgramID;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.NameOfScrewdriverProgramCannotBeNullOrEmpty;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CapabilityServiceImplTest {

    @Test
    void registrationIsRefusedOutsideConfigureScrewdriver() {
        ScrewdriverContext context = new ScrewdriverContext();
        // The service is given the context's own capabilities definition, so the final assertion
        // can read the registration back through the context.
        CapabilityServiceImpl service = new CapabilityServiceImpl(context.getCapabilitiesDefinition(), null, Locale.ENGLISH, context);
        // A new context does not allow registration, so the first attempt must throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> service.registerReadyCapability((writer, parameters) -> {}));
        context.setCapabilityRegistrationAllowed(true);
        service.registerReadyCapability((writer, parameters) -> {});
        // Once allowed, the same call succeeds, and the ready capability must appear on the shared
        // definition as a machine error handler capability.
        assertTrue(context.getCapabilitiesDefinition().hasMachineErrorHandlerCapability());
    }

    @Test
    void programListRefusesEmptyNameAndRepeatedId() {
        ProgramListImpl list = new ProgramListImpl();
        list.add(new ScrewdriverProgramImpl("1", "M4"));
        // A name of a single space counts as empty, so the name check must look past whitespace
        // and not only at length.
        assertThrows(NameOfScrewdriverProgramCannotBeNullOrEmpty.class, () -> list.add(new ScrewdriverProgramImpl("2", " ")));
        // Id "1" is refused although the name differs, so uniqueness is by id alone.
        assertThrows(DuplicateScrewdriverProgramID.class, () -> list.add(new ScrewdriverProgramImpl("1", "M5")));
        // Only the first program remains, so the rejected adds must leave the list unchanged.
        assertEquals(1, list.getPrograms().size());
    }
}
