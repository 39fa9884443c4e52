package com.skt.aidev.nuguupdater.constant;

/**
 * Ordinals follow declaration order, so adding a constant in the middle shifts the ordinal of
 * every later key.
 */
public enum SettingKey {

    /**
     * 디바이스 타입
     */
    DEVICE_TYPE_CODE,

    /**
     * 디바이스 고유 식별자
     */
    DEVICE_UNIQUE_ID,

    /**
     * 디바이스 소프트웨어 버전
     */
    DEVICE_FIRMWARE_VERSION,

    /**
     * 업데이트 체크 주기
     */
    DEVICE_UPDATE_CHECK_PERIOD,

    /**
     * 업데이트 체크 스킵 여부
     */
    UPDATE_CHECK_SKIPPED,

    /**
     * 업데이트 wifi 모드 사용 가능 여부
     */
    UPDATE_CHECK_WIFI,


    /**
     * 업데이트 시 베터리 베이스 레벨
     */
    UPDATE_BATTERY_LEVEL,


    /**
     * 마지막 업데이트 체크 했던 시간
     */
    UPDATE_CHEKC_TIME,

    /**
     * 현재 버전의 펌웨어 체크섬
     */
    UPDATE_FIRMWARE_CHECKSUM,

    /**
     * 롤백 펌웨어 체크섬
     */
    UPDATE_ROLLBACK_FIRMWARE_CHECKSUM,

    UPDATE_FIRMWARE_UPDATED,

    /**
     * 업데이트 브로드캐스트 인입 정보
     */
    UPDATE_DEVICE_RECEIVER_PACKAGE_NAME,

    /**
     * 로컬 로그를 콘솔로 출력할 것인지 설정
     */
    PRINT_LOG_FORCE,

    /**
     * 타겟 서버 설정
     */
    TARGET_SERVER,

    /**
     * 디바이스 식별자
     */
    DEVICE_ID,
}
