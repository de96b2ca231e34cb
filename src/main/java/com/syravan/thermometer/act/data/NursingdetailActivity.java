/*
 * Reuses the medicine detail list and overrides only the title and the record source, so rows come
 * from RecordDao.getColdRecords in the same time-then-name format.
 */
package com.syravan.thermometer.act.data;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.db.RecordDao;
import com.syravan.thermometer.model.ColdRecord;

import java.util.List;

/**
 * 护理详情: 当前宝宝的降温记录
 */
public class NursingdetailActivity extends TakingdetailActiviy {

	@Override
	protected int getTitleId() {
		return AppResource.StringIds.nursing_detail;
	}

	@Override
	protected List<ColdRecord> loadRecords() {
		return RecordDao.getInstance(this).getColdRecords(baby.getId());
	}
}
