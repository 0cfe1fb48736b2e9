/*
 * Collects screwdriver programs in one growable list and checks each program before appending it.
 * Both add and addAll run the same per-program check, and addAll first rejects a null list. Each
 * program needs a non-blank display name and an id not already used by a different program in the
 * list.
 */
package com.ur.polyscope.screwdriving.simpsons.installation;

import com.ur.lang.StringUtils;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.DuplicateScrewdriverProgramID;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.NameOfScrewdriverProgramCannotBeNullOrEmpty;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;

import java.util.ArrayList;
import java.util.List;

public final class ProgramListImpl implements ProgramList
{
	private List<ScrewdriverProgram> programs = new ArrayList<>();

	public void add(ScrewdriverProgram screwdriverProgram)
	{
		assertProgramOK(screwdriverProgram);
		programs.add(screwdriverProgram);
	}

	@Override
	public void addAll(List<ScrewdriverProgram> screwdriverProgramList)
	{
		assertProgramListOK(screwdriverProgramList);
		// Programs are checked and appended one at a time, so if a later program fails, the
		// earlier ones in the same call stay in the list. Each program is also checked against the
		// batch items appended before it.
		screwdriverProgramList.forEach(screwdriverProgram ->
		{
			assertProgramOK(screwdriverProgram);
			programs.add(screwdriverProgram);
		});
	}

	private void assertProgramOK(ScrewdriverProgram screwdriverProgram)
	{
		if (screwdriverProgram == null)
			throw new IllegalArgumentException("Program cannot be null");

		if (screwdriverProgram.getDisplayName() == null || StringUtils.isNullOrEmpty(screwdriverProgram.getDisplayName().trim()))
			throw new NameOfScrewdriverProgramCannotBeNullOrEmpty("Program display name cannot be null or empty");

		// The identity test means the same instance already in the list does not count as a
		// duplicate, so adding one object twice passes.
		if(programs.stream().anyMatch(program -> screwdriverProgram != program && screwdriverProgram.getId().equals(program.getId())))
			throw new DuplicateScrewdriverProgramID("Program ID must be unique");
	}

	private void assertProgramListOK(List<ScrewdriverProgram> screwdriverProgramList)
	{
		if (screwdriverProgramList == null)
			throw new IllegalArgumentException("Program list cannot be null");
	}

	@Override
	public List<ScrewdriverProgram> getPrograms()
	{
		// Returns the internal list itself rather than a copy, so callers see later additions
		// directly.
		return programs;
	}
}
