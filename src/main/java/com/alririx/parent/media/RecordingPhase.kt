package com.alririx.parent.media

/** Steps of a recording of a live view: started, recorded, finalized, uploaded, then saved or failed. */
enum class RecordingPhase { IDLE, STARTING, RECORDING, FINALIZING, UPLOADING, SAVED, ERROR }

/** Why a recording failed; each has its direct_record_error_* text. */
enum class RecordingError { ENCODE, FORBIDDEN, GENERIC, NO_SPACE, NOT_LIVE, START, TOO_LARGE, UPLOAD }
