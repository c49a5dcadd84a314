/*
 * Stores two insurance plans for the selected profile through UMInsuranceRepository and reads the
 * rows back with SQL. It checks how fields are converted on insert, and that an edit keyed by
 * insurance ID rewrites only that row. Dates given as day/month/year come back as "yyyy-MM-dd
 * 00:00:00", so "03/04/2021" is read back as "2021-04-03 00:00:00".
 */
package iesd.mitgun.healthsuite.repo;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import iesd.mitgun.healthsuite.entities.UMInsurance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UMInsuranceRepositoryTest
{
	/**
	 * Builds an unsaved plan owned by the selected profile; its deductible of -1 is read back as
	 * null in the row checked below.
	 */
	private static UMInsurance plan(String name)
	{
		UMInsurance i = new UMInsurance();
		i.setProfileID(selected().getProfileID());
		i.setPlanName(name);
		i.setCoverageType("Medical");
		i.setPolicyNo("P-1");
		i.setDateStarted("01/02/2020");
		i.setDeductibleAmount(-1);
		i.setInsuranceCompany("Mutual");
		return i;
	}

	@Test
	public void addedPlanIsStoredAndEditChangesOnlyItsOwnRow()
	{
		launchWithProfile("Ann");
		Context ctx = RuntimeEnvironment.getApplication();
		UMInsuranceRepository.addInsurance(plan("Basic"), ctx);
		UMInsuranceRepository.addInsurance(plan("Dental"), ctx);
		// Takes a snapshot of the whole Dental row, which is compared again after the edit.
		String dental = rows("select * from insurance where planname = 'Dental'").toString();
		assertEquals("[" + selected().getProfileID() + "|Basic|P-1|2020-02-01 00:00:00|null|null|Mutual|0]",
				rows("select profileid, planname, policyno, datestarted, expirydate, deductibleamount, insurancecompany, isprimary from insurance where planname = 'Basic'").toString());

		UMInsurance edited = plan("Gold");
		// Reusing Basic's stored ID is what makes editInsurance overwrite that row and no other.
		edited.setInsuranceID(Integer.parseInt(rows("select insuranceid from insurance where planname = 'Basic'").get(0)));
		edited.setDateStarted("03/04/2021");
		edited.setExpiryDate("31/12/2022");
		edited.setDeductibleAmount(250.5);
		// The padded company name is read back trimmed and the blank phone as null, while the true
		// primary flag is stored as 1.
		edited.setInsuranceCompany(" Acme Health ");
		edited.setInsuranceCompanyPhone(" ");
		edited.setPrimaryInsurance(true);
		edited.setNotes("Family plan");
		UMInsuranceRepository.editInsurance(edited, ctx);

		assertEquals("[Gold|2021-04-03 00:00:00|2022-12-31 00:00:00|250.5|Acme Health|null|1|Family plan]",
				rows("select planname, datestarted, expirydate, deductibleamount, insurancecompany, insurancecompanyphone, isprimary, notes from insurance where insuranceid = ?",
						String.valueOf(edited.getInsuranceID())).toString());
		assertEquals(dental, rows("select * from insurance where planname = 'Dental'").toString());
	}
}
