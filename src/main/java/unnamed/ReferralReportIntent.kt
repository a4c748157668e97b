package unnamed

/** The referral report query as the report-detail screen's module reads it: a ReferralReport. */
typealias ReferralReportIntent = ReferralReport
