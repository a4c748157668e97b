package unnamed

/** The driver's bank details as cached on the device. */
class BankInfo
