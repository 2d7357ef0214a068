package common.permission.result

/** Type of AlarmReceiver's builder field, which nothing sets or reads. */
class PermissionResult
