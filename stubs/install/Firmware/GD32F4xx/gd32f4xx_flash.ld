/* Linker-script template of the GD32F4xx parts, in the stand-in IDE installation.
   The Target tab fills in the flash and RAM lengths in KB and the TCM SRAM region of the chosen part. */
ENTRY(Reset_Handler)

MEMORY
{
  FLASH (rx)   : ORIGIN = 0x08000000, LENGTH = $(flashLength)K
  RAM (xrw)    : ORIGIN = 0x20000000, LENGTH = $(ramLength)K
  TCMSRAM (rw) : ORIGIN = $(tcmsramOrigin), LENGTH = $(tcmsramLength)
}

_estack = ORIGIN(RAM) + LENGTH(RAM);

SECTIONS
{
  .text :
  {
    KEEP(*(.isr_vector))
    *(.text*)
    *(.rodata*)
    _etext = .;
  } > FLASH

  .data : AT (_etext)
  {
    _sdata = .;
    *(.data*)
    _edata = .;
  } > RAM

  .bss (NOLOAD) :
  {
    _sbss = .;
    *(.bss*)
    *(COMMON)
    _ebss = .;
  } > RAM
}
